#!/bin/bash
# Compiles the app's and the libraries' resources with aapt, writes R for every package, and puts the
# libraries' classes on the class path.
set -e
T=target
RES=""; PKGS="com.norrovel.dating.basic:com.norrovel.dating.browse:com.norrovel.dating.connection:com.norrovel.dating.lib:com.norrovel.dating.message:com.norrovel.dating.moments:com.norrovel.dating.payment:com.norrovel.dating.question:com.norrovel.dating.spark"
for f in $T/aar/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
# com/am/pullview/R.java is the first commit's own
rm -f $T/generated-sources/r/com/am/pullview/R.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norrovel.dating
P
