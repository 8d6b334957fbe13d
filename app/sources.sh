#!/usr/bin/env bash
# Lays target/main-src: links to every file of ../src/main/java but those that ../excluded-sources.txt lists
# (one path a line, relative to src/main/java or to the repository root, '# reason' after it).
set -euo pipefail
root=$(cd .. && pwd)
out=target/main-src
rm -rf "$out"; mkdir -p "$out"
excluded=$(mktemp)
if [ -f "$root/excluded-sources.txt" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's|^src/main/java/||' -e '/^$/d' "$root/excluded-sources.txt" | sort -u > "$excluded"
fi
cd "$root/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort | comm -23 - "$excluded" | while read -r f; do
  mkdir -p "$root/app/$out/$(dirname "$f")"
  ln -s "$root/src/main/java/$f" "$root/app/$out/$f"
done
rm -f "$excluded"
