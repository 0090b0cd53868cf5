#!/usr/bin/env bash
# Unpacks every AAR copied to $1/aars: its resources and manifest into $1/unpacked/<name>,
# its classes.jar and libs/*.jar into $1/classes (the aars module's jar).
set -euo pipefail
target=$1
mkdir -p "$target/unpacked" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null \
      || case $? in 1|11) ;; *) exit 1;; esac  # 1: an empty jar, 11: no META-INF to leave out
    # Kotlin finds a library's top-level functions (viewModelScope, ...) through its .kotlin_module
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  done
  # aapt 1 reads no <id name="x"/> (an aapt2 form): write it as <item type="id" name="x"/>
  [ -d "$dir/res" ] || continue
  { grep -rlE "<id name=" "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
done
