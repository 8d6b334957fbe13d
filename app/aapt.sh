#!/usr/bin/env bash
# Debian's aapt: the app's res (first, so it wins) and every unpacked AAR's res -> resources.ap_ and one full R
# for $APP_PACKAGE; every other package (EXTRA_PACKAGES and each AAR's) gets a thin R whose classes extend it,
# so that all share one id space. Also writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd .. && pwd)
APP_PACKAGE=${APP_PACKAGE:-com.ralbetra.shop}
LIBS_DIR=${LIBS_DIR:-$root/android-libs/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
gen=target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" target/android
cp "$root/src/main/AndroidManifest.xml" target/android/AndroidManifest.xml
assets="$root/src/main/assets"; [ -d "$assets" ] || { assets=target/android/assets; mkdir -p "$assets"; }

res_args=(-S "$root/src/main/res")
packages=()
IFS=: read -r -a extra <<< "${EXTRA_PACKAGES:-}"
packages+=("${extra[@]}")
for d in "$LIBS_DIR"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M target/android/AndroidManifest.xml "${res_args[@]}" -A "$assets" \
  -I "$FRAMEWORK" -J "$gen" -F target/android/resources.ap_ --custom-package "$APP_PACKAGE"

full="$gen/${APP_PACKAGE//.//}/R.java"
sed -i 's/public static final class/public static class/' "$full"
types=$(sed -n 's/^    public static class \([a-z_A-Z]*\) {/\1/p' "$full")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$APP_PACKAGE" ] && continue
  dir="$gen/${p//.//}"; mkdir -p "$dir"
  {
    echo "package $p;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done

cfg=target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$PWD/target/android/AndroidManifest.xml
android_merged_assets=$(cd "$assets" && pwd)
android_resource_apk=$PWD/target/android/resources.ap_
android_custom_package=$APP_PACKAGE
CFG
