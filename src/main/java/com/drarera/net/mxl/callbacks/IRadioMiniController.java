/*
 * Interface with no methods, so an implementer takes on no obligations.
 */
package com.drarera.net.mxl.callbacks;

public interface IRadioMiniController {

}
