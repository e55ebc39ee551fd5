#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied to target/aar onto the class path (target/classes)
# and links the app's and their resources with Debian's aapt into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes r
res=() pk=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)" -J r -F resources.ap_
# The app's own R.java is committed; the libraries' R classes are compiled here.
rm r/ltd/moracon/vavada/R.java
find r -name R.java | xargs javac -nowarn -d classes
