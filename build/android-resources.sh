#!/bin/bash
# Unpacks the AndroidX/Material AARs that Maven fetched, puts their classes on the class path
# (target/classes), compiles every resource with Debian's aapt into one resource APK with an R class
# for the app and each library package, and tells Robolectric where they are.
set -euo pipefail
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"; gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for kind in main test; do
  for file in "$aar/$kind"/*.aar; do
    dir="${file%.aar}"
    if [ ! -d "$dir" ]; then
      unzip -qo "$file" -d "$dir"
      # aapt 10 does not know <id name="x"/> in values files
      [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    [ "$kind" = test ] && continue
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
done
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=app.pridevex.vpncore.orange5gv2ray
PROPS
