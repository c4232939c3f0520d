#!/bin/bash
# generate-sources step: unzips the AARs Maven copied and puts their classes on the class path, then
# runs aapt (v1) over the app's and the libraries' res: R.java for the app and every library package,
# and the resources apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail; shopt -s nullglob
T=target
rm -rf $T/aar/x $T/generated-sources/r && mkdir -p $T/aar/x $T/generated-sources/r $T/classes $T/test-classes
res=(-S src/main/res) pkgs=()
for scope in main test; do
  if [ $scope = main ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$dest"
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
