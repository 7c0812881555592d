#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, unpacks their classes into the output folder, runs Debian's
# aapt over the app's and the libraries' resources (writing R and the resource APK) and writes the
# test_config.properties through which Robolectric reads them.
set -e
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; ex="$target/aar-x"; gen="$target/generated-sources/r"
mkdir -p "$ex" "$gen" "$target/test-config/com/android/tools"
jars=(); res=(); pkgs="com.qb.report"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$ex/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    # aapt wants <item type="id"> where these libraries write <id>
    find "$dir/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
  # pictureselector's layouts use ids before they are declared; only its classes are used
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$name" != pictureselector* ]]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# the output folder is on every class path, compile and test alike
if [ ! -f "$target/aar-x/merged" ]; then
  mkdir -p "$target/classes"
  for j in "${jars[@]}"; do (cd "$target/classes" && unzip -qo "$j" -x 'META-INF/*'); done
  touch "$target/aar-x/merged"
fi
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$pkgs"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.tuopu.xpxja
PROPS
