#!/bin/sh
# Generates the Android parts before compile; run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR to target/aar/*.aar (runtime and test-scope AARs: target/aar-test/).
# Args: <basedir> <build dir> <java.home> <framework-res.apk>
set -eu
BASE=$1; T=$2; JH=$3; FW=$4
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/native" "$T/aar-x"

# 1. explode AARs; classes.jar (+ libs/*.jar) go into target/classes resp. target/test-classes
explode() { # $1 = aar dir, $2 = class output dir
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    x="$T/aar-x/$(basename "$a" .aar)"
    if [ ! -f "$x/.$(basename "$2")" ] || [ "$a" -nt "$x/.$(basename "$2")" ]; then
      rm -rf "$x"; mkdir -p "$x"
      unzip -qo "$a" -d "$x" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || [ $? -eq 11 ]
      for j in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; fi
      done
      touch "$x/.$(basename "$2")"
    fi
  done
}
explode "$T/aar" "$T/classes"
explode "$T/aar-test" "$T/test-classes"

# 2. R.java for the app package and every AAR package, plus the resource package (.ap_) for Robolectric
S_ARGS=""; EXTRA=""
for x in "$T"/aar-x/*/; do
  [ -f "$x/.classes" ] && [ -d "${x}res" ] || continue
  S_ARGS="$S_ARGS -S ${x}res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${x}AndroidManifest.xml" | head -n 1)
  EXTRA="${EXTRA:+$EXTRA:}$p"
done
A_ARGS=""
[ -d "$BASE/src/main/assets" ] && A_ARGS="-A $BASE/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $S_ARGS $A_ARGS \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# 3. AIDL -> Java
if [ -d "$BASE/src/main/aidl" ]; then
  find "$BASE/src/main/aidl" -name '*.aidl' -print0 |
    xargs -0 -r aidl --lang=java -I "$BASE/src/main/aidl" -o "$T/generated-sources/aidl"
fi

# 4. native stand-ins: stubs/native/NAME.c -> target/native/libNAME.so
for c in "$BASE"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -I"$BASE/stubs/native" \
    -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
