#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AAR libraries that
# maven-dependency-plugin copied (their classes go on the class path) and links the app's and
# the libraries' resources with Debian's aapt2 into R classes and a resources .ap_ for Robolectric.
# Usage: tools/android-build.sh <build folder>
set -euo pipefail
T="$(cd "$1" && pwd)"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U="$T/aar-unpacked"
FLAT="$T/android/flat"
GEN="$T/generated-sources/r"
mkdir -p "$U" "$FLAT" "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$GEN" "$T/android/resources.ap_" "$FLAT/app.zip"
mkdir -p "$GEN"

RES_ARGS=()
PACKAGES=()
unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name="$(basename "$1" .aar)"
  dir="$U/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
  fi
  if [ ! -f "$2/.aar-$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    touch "$2/.aar-$name"
  fi
  if [ "$2" = "$T/classes" ] && [ -d "$dir/res" ]; then
    if [ ! -f "$FLAT/$name.zip" ]; then
      # Drop resource folders for API levels newer than the API-29 framework the link uses.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9])' -exec rm -rf {} +
      "$AAPT2" compile --dir "$dir/res" -o "$FLAT/$name.zip"
    fi
    RES_ARGS+=(-R "$FLAT/$name.zip")
    local pkg
    pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    # androidx.cardview.R ships with the app's sources; public.xml keeps its ids.
    if [ -s "$dir/R.txt" ] && [ "$pkg" != "androidx.cardview" ]; then PACKAGES+=("$pkg"); fi
  fi
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
# copy-dependencies never removes an old version: start from an empty folder next time.
rm -rf "$T/aars"

"$AAPT2" compile --dir "$ROOT/src/main/res" -o "$FLAT/app.zip"
EXTRA="$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)"
"$AAPT2" link -o "$T/android/resources.ap_" -I "$FRAMEWORK" \
  --manifest "$ROOT/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${RES_ARGS[@]}" -R "$FLAT/app.zip" -A "$ROOT/src/main/assets" \
  --java "$GEN" --extra-packages "$EXTRA"
rm -rf "$GEN/androidx/cardview"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.briletec.stickermaker
PROPS
