#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs' classes (main ones into target/classes, test ones
# into target/test-classes) and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
res=()
pkgs=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  dir=$target/aar/x/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  out=$target/test-classes
  if [[ $aar == "$target"/aar/main/* ]]; then
    out=$target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"
