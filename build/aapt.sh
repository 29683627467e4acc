#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test), puts their classes on the
# class path, and links src/main/res with every AAR's res/ through aapt, writing R for the app
# and for each AAR's package into target/generated-sources/r and the resource table into
# target/resources.ap_ (read by Robolectric, see src/test/resources).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1: aar dir, $2: classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

args=() packages=()
if [ -d src/main/res ]; then args+=(-S src/main/res); fi
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# The first commit holds com.drarera.net.mxl.Manifest; aapt's own copy would clash with it.
rm -f "$T/generated-sources/r/com/drarera/net/mxl/Manifest.java"
