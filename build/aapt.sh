#!/usr/bin/env bash
# Makes R.java (for the app, its own library packages and every AAR package) and the resource apk with Debian's aapt.
#   $1 app module's target folder   $2 the AndroidManifest.xml   $3 the app's res folder   $4 the unpacked AARs
set -euo pipefail
target=$1 manifest=$2 res=$3 aars=$4
packages="com.fentera.baselibrary:com.fentera.szxing_library"
args=()
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$res" "${args[@]}" \
  -A "$(dirname "$res")/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"
