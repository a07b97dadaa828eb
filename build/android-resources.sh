#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
#  1. unpacks each AAR (copied to <build>/aars by Maven) and puts its classes.jar (and libs/*.jar) into the class output,
#  2. runs Debian's aapt v1 over the app's res and every AAR's res, giving R.java for the app and
#     for each AAR's package (same ids), and the resource apk Robolectric loads,
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are,
#  4. puts the classes of AndroidX Test's AARs into the test class output,
#  5. compiles the app's JNI library (src/main/c/*.c) into <build>/native.
# Usage: android-resources.sh <basedir> <build dir> <java.home>
set -euo pipefail
base=$1; out=$2; jhome=$3
aars=$out/aar; classes=$out/classes; gen=$out/generated-sources/r
mkdir -p "$aars" "$classes" "$gen" "$out/native"
packages=(); resdirs=()
for a in "$out"/aars/*.aar; do
  d=$aars/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$classes"; done
  if [ -d "$d/res" ]; then
    # aapt v1 does not read the aapt2 form <id name="x"/> used by some AARs
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    resdirs+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
mkdir -p "$classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > "$classes/com/android/tools/test_config.properties"
shopt -s nullglob
# AndroidX Test AARs (Robolectric's): classes for the tests only
for a in "$out"/aars-test/*.aar; do
  mkdir -p "$out/test-classes"
  unzip -p "$a" classes.jar > "$out/aar/$(basename "$a" .aar)-classes.jar"
  unzip -qo "$out/aar/$(basename "$a" .aar)-classes.jar" -x 'META-INF/*' -d "$out/test-classes"
done
csrc=("$base"/src/main/c/*.c)
if [ ${#csrc[@]} -gt 0 ]; then
  gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" "${csrc[@]}" \
    -o "$out/native/libsfp_api_utilities.so"
fi
