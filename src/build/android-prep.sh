#!/usr/bin/env bash
# Run by Maven: unpacks each AAR's classes into the class folders and runs
# Debian's aapt over the app's and the AARs' resources, giving R.java and the resources apk.
set -euo pipefail
t=target/android
rm -rf "$t/aar" target/generated-sources/r
mkdir -p "$t/aar" target/classes target/test-classes target/generated-sources/r
unpack() { # $1: AAR folder, $2: class folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$t/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2" > /dev/null
    done
    echo "$d"
  done
}
unpack "$t/aar-files/test" target/test-classes > /dev/null
res=() packages=()
# The first -S wins: the app first, then each library before the ones it depends on (a longer R.txt).
for d in $(unpack "$t/aar-files/main" target/classes | while read -r d; do
    echo "$(cat "$d/R.txt" 2>/dev/null | wc -l) $d"; done | sort -rn | cut -d' ' -f2); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J target/generated-sources/r -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
