#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies (classes into the
# class output folders), links every resource folder with aapt v1 into target/resources.ap_,
# writes R for the app, its two library packages and each AAR package, and tells Robolectric
# where the manifest and the linked resources are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
extra=com.elmemex.base:com.elmemex.ad
res=()
for kind in main test; do
  out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
  for aar in "$t/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$out" && jar xf "$j")
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 reads neither AAPT2's short id form nor formats on redeclared android: attributes.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      res+=(-S "$d/res")
      extra+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res[@]}" -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.elmemex.cleaning
PROPS
