#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class paths, res for aapt), makes R and
# target/resources.ap_ with Debian's aapt, and points Robolectric at that file.
set -eu
cd "$(dirname "$0")/target"
res=""; packages=""
unpack() { # $1: folder of AARs, $2: classes folder
  for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
    dir=${aar%.aar}
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$2"
    [ "$2" = classes ] || continue
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  done
}
unpack aar/main classes
unpack aar/test test-classes
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -A ../src/main/assets -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
