#!/usr/bin/env bash
# Run by Maven before compiling: fetches the AndroidX AARs below, each alone (their POMs don't
# resolve transitively), puts their classes into target/classes and makes R with Debian's aapt.
set -e
mkdir -p target && cd target
deps=
while read -r group names version; do
  for name in ${names//,/ }; do
    deps+="<dependency><groupId>androidx.$group</groupId><artifactId>$name</artifactId><version>$version</version><type>aar</type>"
    deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
done <<LIST
compose.runtime runtime-android,runtime-saveable-android 1.7.6
compose.ui ui-android,ui-geometry-android,ui-graphics-android,ui-text-android,ui-unit-android,ui-util-android 1.7.6
compose.foundation foundation-android,foundation-layout-android 1.7.6
compose.animation animation-android,animation-core-android 1.7.6
compose.material material-icons-core-android,material-icons-extended-android,material-ripple-android 1.7.6
compose.material3 material3-android 1.3.1
activity activity,activity-compose 1.9.3
navigation navigation-common,navigation-runtime,navigation-compose 2.8.5
lifecycle lifecycle-livedata-core,lifecycle-process,lifecycle-runtime-android,lifecycle-runtime-compose-android,lifecycle-viewmodel-android,lifecycle-viewmodel-compose-android,lifecycle-viewmodel-savedstate 2.8.7
core core,core-ktx 1.13.1
annotation annotation-experimental 1.4.1
arch.core core-runtime 2.2.0
customview customview-poolingcontainer 1.0.0
emoji2 emoji2 1.3.0
graphics graphics-path 1.0.1
interpolator interpolator 1.0.0
profileinstaller profileinstaller 1.3.1
savedstate savedstate 1.2.1
startup startup-runtime 1.1.1
tracing tracing 1.0.0
versionedparcelable versionedparcelable 1.1.1
test monitor 1.7.2
LIST
echo "<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > aars.xml
mvn -q -B -f aars.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=aars
rm -rf aar gen && mkdir -p aar gen classes
pkgs=() res=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  if [ -d "$d/res" ]; then
    # aapt (API 29) knows no android:lStar and refuses the <id name=> shorthand.
    find "$d/res" -name '*.xml' -exec sed -i -e '/name="android:lStar"/d' -e 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# androidx.core reads the lStar index under its android: name.
sed -i 's/\( ColorStateListItem_lStar *= *\)\([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar = \2;/' gen/androidx/core/R.java
javac -nowarn -d classes $(find gen -name R.java)
