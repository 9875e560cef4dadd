#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs that it copied to target/aar, puts their classes on
# the class path and links Capacitor's, the AARs' and the app's resources with Debian's aapt into
# the resource apk that Robolectric reads. R is generated for the libraries only.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/classes/com/android/tools target/generated-sources/r target/assets
cp -r $cap/assets/. src/main/assets/. target/assets
res=(-S $cap/res)
pkgs=
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -d "$d/res" ] || continue
  # aapt v1 knows no <id> tag, and API 29's framework has no android:lStar.
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A target/assets \
  -J target/generated-sources/r -F target/resources.apk \
  --custom-package com.getcapacitor.android --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/target/resources.apk" >target/classes/com/android/tools/test_config.properties
