#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes (Maven puts no AAR on a class path),
# links src/main/res with every AAR's res through Debian's aapt, keeps the library R classes and
# tells Robolectric where the manifest and the resource table are.
# Arguments: the runtime AARs and the test AARs, each ':'-separated.
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes directory
  local dir="$T/aars/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$1" -d "$dir"
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  echo "$dir"
}

RES=() PACKAGES=()
IFS=: read -ra RUNTIME <<< "${1:-}"
for aar in "${RUNTIME[@]}"; do
  dir=$(unpack "$aar" "$T/classes")
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra TEST <<< "${2:-}"
for aar in "${TEST[@]}"; do
  case ":${1:-}:" in *":$aar:"*) continue;; esac
  unpack "$aar" "$T/test-classes" > /dev/null
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
# The committed R.java files are the ones compiled for these packages.
rm -f "$T/generated-sources/r/com/elsatia/baggobox/R.java" \
  "$T/generated-sources/r/androidx/test/core/R.java" "$T/generated-sources/r/androidx/test/ext/junit/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elsatia.baggobox
EOF
