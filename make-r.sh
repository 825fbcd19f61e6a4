#!/usr/bin/env bash
# Build step (run by Maven before compiling): unpacks the AARs in target/aars, puts their classes
# into target/classes and makes R for the app and every library with Debian's aapt.
set -e
cd target
rm -rf aar gen && mkdir -p aar gen classes
pkgs=() res=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  if [ -d "$d/res" ]; then
    # aapt (API 29) knows no android:lStar and refuses the <id name=> shorthand.
    find "$d/res" -name '*.xml' -exec sed -i -e '/name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//' -e 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# androidx.core reads the lStar index under its android: name.
sed -i 's/\( ColorStateListItem_lStar *= *\)\([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar = \2;/' gen/androidx/core/R.java
javac -nowarn -d classes $(find gen -name R.java)
