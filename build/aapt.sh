#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class paths, res into
# aapt) and runs Debian's aapt over the app's manifest, res and assets: it writes the R classes
# and the resource apk that Robolectric loads.
# Usage: aapt.sh <framework-res.apk> <R source dir>
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework="$1"
rdir="$2"
work="$target/aars/unpacked"
rm -rf "$work" "$rdir"
mkdir -p "$work" "$rdir" "$target/classes" "$target/test-classes"

resargs=()
packages="com.ixvino.android.lingualib"
for scope in main test; do
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # the test folder holds the main AARs too: only the test-only ones go to test-classes
    [ "$scope" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    dir="$work/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$classes" && jar xf "$j")
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 reads no aapt2 shorthand <id name="x"/>
      find "$dir/res" -name '*.xml' -path '*values*' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      resargs+=(-S "$dir/res")
      pkg="$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
      packages="$packages:$pkg"
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resargs[@]}" -A "$base/src/main/assets" \
  -J "$rdir" --extra-packages "$packages" -F "$target/resources.ap_"
