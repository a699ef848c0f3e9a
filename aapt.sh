#!/usr/bin/env bash
# Run by Maven in generate-sources, from target/: unpacks the AARs that copy-dependencies put in
# aars/, adds their classes to classes/, builds R and the resource table with Debian's aapt, and
# tells Robolectric where they are. Usage: aapt.sh BASEDIR FRAMEWORK_RES_APK
set -e
base=$1
rm -rf unpacked gen
mkdir -p unpacked gen classes/com/android/tools
res=()
packages=""
for aar in aars/*.aar; do
    dir=unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -J gen \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$2" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lorbevel.crystalclean\n' \
    "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
