#!/usr/bin/env bash
# Build step run by the pom: unpacks each AAR that Maven copied, puts each unpacked AAR's classes.jar into target/classes (so it is on
# the compile and test class paths) and links the app's and the AARs' resources with Debian's aapt,
# writing R.java for every package and the resource apk that Robolectric loads.
set -euo pipefail
target="$(cd "$1" && pwd)"; framework="$2"
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"; mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # Debian's aapt reads no <id> tag; the same resource written as an item links.
  [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
    -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
done
for dir in "$target"/aar/*/; do
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar" )
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} -I "$framework" \
  -F "$target/resources.ap_"
