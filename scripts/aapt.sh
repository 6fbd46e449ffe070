#!/bin/bash
# Builds the Android resources of the app with Debian's aapt (AAPT1): R classes for the app's
# packages and for every unpacked AAR's package, a resource apk for Robolectric, the AARs'
# classes on the class path (target/classes, and target/aar-classes for kotlinc) and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar-classes" "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"

res_args=()
packages=com.cg.android
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}/
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"

  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -qo "$jar" -d "$target/classes"
      unzip -qo "$jar" -d "$target/aar-classes"
    fi
  done
  if [ -d "$dir/res" ]; then
    # The support library 28 declares the same attributes as androidx with other formats: only
    # androidx's resources are merged, and the support packages' R classes come from them.
    case $dir in */com.android.support.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done

cp -r "$base/src/main/assets/." "$target/assets/" 2>/dev/null || true
# The app's asset fonts (the "fonts" array) are copies of the machine's DejaVu Sans, under the
# names the code loads.
mkdir -p "$target/assets/fonts"
fonts=/usr/share/fonts/truetype/dejavu
for name in $(sed -n '/<string-array name="fonts">/,/<\/string-array>/s/.*<item>\(.*\)<\/item>.*/\1/p' "$base/src/main/res/values/arrays.xml"); do
  case $name in
    *[Bb]old*) cp "$fonts/DejaVuSans-Bold.ttf" "$target/assets/fonts/$name" ;;
    *) cp "$fonts/DejaVuSans.ttf" "$target/assets/fonts/$name" ;;
  esac
done

# The older screens' fonts (utils/FontUtils, loaded from the assets' root): the same copies.
for name in $(sed -n 's/.*String FONT_[A-Z_]* = "\(.*\)";.*/\1/p' "$base/src/main/java/com/cg/android/ptracker/utils/FontUtils.java"); do
  case $name in
    *[Bb]old*) cp "$fonts/DejaVuSans-Bold.ttf" "$target/assets/$name" ;;
    *) cp "$fonts/DejaVuSans.ttf" "$target/assets/$name" ;;
  esac
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.cg.android.ptracker
PROPS
