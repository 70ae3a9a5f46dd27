#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies (classes onto the
# class path, resources into the link) and links the app's resources with Debian's aapt into
# target/generated-sources/r (R classes) and target/app.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

res_dirs=()
packages=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  # Test-only AARs (androidx.test) go on the test class path, the others beside the app's classes.
  case "$aar" in
    $T/test-aars/*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out"
  [ "$out" = $T/test-classes ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # This aapt (Android 10) reads <item type="id"/> only, not the newer <id/> tag.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$extra" -I $FRAMEWORK -F $T/app.ap_

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$T/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.torrara.arma
PROPS
