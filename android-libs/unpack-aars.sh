#!/usr/bin/env bash
# Unpacks each AAR of $1 into $2/<artifact-version>/ (Maven's dependency plugin has no 'aar' archiver).
set -euo pipefail
src=$1; dest=$2
rm -rf "$dest"; mkdir -p "$dest"
for f in "$src"/*.aar; do
  unzip -qo "$f" -d "$dest/$(basename "$f" .aar)"
done
