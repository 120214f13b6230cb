#!/usr/bin/env bash
# Unpacks the Android libraries (AARs that Maven copied to target/aar), makes R with Debian's aapt
# for the app and every package whose R the code names, and writes the resource apk and the
# test_config.properties through which Robolectric loads the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
app=com.pelvorix.android.pop
packages=app.filetask:com.dianxinos.lazyswipe:com.facebook.ads:com.lemon.sweetcandy:com.yahoo.search.android.trending:com.zenberix.runtime
res=(-S src/main/res)
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=target/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    out=target/classes; case $name in *.monitor-*) out=target/test-classes;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && packages=$packages:$pkg
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ "${assets[@]}" --extra-packages "$packages"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$app" > target/test-classes/com/android/tools/test_config.properties
