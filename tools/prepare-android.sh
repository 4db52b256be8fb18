#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Three steps:
#  1. stages src/main/java, less the files on pom.xml's staging list ($1), into target/staged/java;
#  2. unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes.jar into
#     target/classes, its res/ and manifest package into aapt's arguments;
#  3. runs Debian's aapt over src/main/res, src/main/assets and the AARs' res/, writing R for the app, its SDKs and
#     the libraries into target/generated-sources/r and the resource table to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
excluded=($1)

rm -rf "$T/staged/java"
mkdir -p "$T/staged/java" "$T/classes" "$T/generated-sources/r" "$T/aar-x"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  d="${f%/*}/"
  for entry in "${excluded[@]}"; do
    [[ "$f" == "$entry" || "$d" == "$entry" ]] && continue 2
  done
  mkdir -p "$T/staged/java/$d"
  cp -p "src/main/java/$f" "$T/staged/java/$f"
done

res_args=()
packages=(com.jalvilix.androidsdk com.elvador.linonesdkandroid com.google.android.gms)
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
