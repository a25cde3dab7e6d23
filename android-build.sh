#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars
# (and the test ones in target/test-aars) into target/classes (target/test-classes), runs Debian's
# aapt over the app's res/ and the AARs' res/ to make R and target/resources.ap_, and tells
# Robolectric where the manifest and resources are.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() {
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar-x/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            # exit 11: the jar holds nothing but META-INF
            if [ -e "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
        done
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
RES=()
PKGS=
for d in $T/aar-x/*; do
    [ -f "$d/res/values/values.xml" ] || continue
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${RES[@]}" --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evnoto.broadband\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
