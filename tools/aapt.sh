#!/bin/bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path and compiles the
# app's resources with aapt into R (target/generated-sources/r) and a resource package for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=com.norrovan.core:lijie.android.com
for aar in $(tr ':' ' ' < $T/aars.txt); do
  a=$T/aars/$(basename $(dirname $(dirname $(dirname $aar))))-$(basename $aar .aar)
  [ -d $a ] || unzip -qo $aar -d $a
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $T/classes
  if [ -n "$(ls $a/res 2>/dev/null)" ]; then
    RES+=(-S $a/res)
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.norrovan.csp.customer
P
