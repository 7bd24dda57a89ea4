#!/usr/bin/env bash
# Runs from Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin:build-classpath
# wrote the resolved AAR paths (":"-separated) to target/aars.txt (main) and target/test-aars.txt (test).
#  1. stages the sources both compilers read: src/main/java and each stubs/<sdk>/ (stubs/backend is test code),
#     less the files named in build/out-of-build.txt, as links under target/staged-sources
#  2. unzips each AAR into target/aar/NN-<artifactId>-<version>/ and its classes.jar (and libs/*.jar) into
#     target/classes (test AARs: target/test-classes)
#  3. runs Debian's aapt: R.java for the app and every library package -> target/generated-sources/r,
#     resource apk -> target/resources.ap_
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. staged sources
S=$T/staged-sources
rm -rf "$S"; mkdir -p "$S"
OUT=build/out-of-build.txt
staged=0
for root in src/main/java stubs/*/; do
  root=${root%/}
  [ -d "$root" ] && [ "$root" != stubs/backend ] || continue
  while IFS= read -r f; do
    grep -qxF "$f" "$OUT" 2>/dev/null && continue
    rel=${f#"$root"/}
    [ -e "$S/$rel" ] && { echo "android-prep: $f and another file both stage as $rel" >&2; exit 1; }
    mkdir -p "$S/$(dirname "$rel")"
    ln -s "$PWD/$f" "$S/$rel"
    staged=$((staged + 1))
  done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort)
done

# 1b. stubs/digest: the stand-in for the native digest library, built with the machine's gcc into
#     target/native (surefire's java.library.path)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
if [ ! -f $T/native/libdigest.so ] || [ stubs/digest/digest.c -nt $T/native/libdigest.so ]; then
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/digest/digest.c -o $T/native/libdigest.so \
    || { echo "android-prep: gcc failed on stubs/digest/digest.c" >&2; exit 1; }
fi

# 2. AARs; $1 = list file, $2 = unpack root, $3 = class output dir; prints unpacked dirs
unpack_aars() {
  mkdir -p "$3"
  [ -s "$1" ] || return 0
  local n=0 aar d j
  while IFS= read -r aar || [ -n "$aar" ]; do      # last entry has no newline
    [ -n "$aar" ] || continue
    n=$((n + 1))
    d="$2/$(printf %02d $n)-$(basename "$aar" .aar)"   # e.g. target/aar/03-runtime-1.1.1
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" -d "$d"
      touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
    echo "$d"
  done < <(tr ':' '\n' < "$1")
}
MAIN_DIRS=$(unpack_aars $T/aars.txt $T/aar $T/classes)
unpack_aars $T/test-aars.txt $T/aar-test $T/test-classes >/dev/null

# 3. aapt
S_ARGS=(); PKGS=()
for d in $MAIN_DIRS; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd: -)
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
CMD=(aapt package -f -m --auto-add-overlay
  -M src/main/AndroidManifest.xml
  -S src/main/res "${S_ARGS[@]}" "${A_ARGS[@]}"
  -I "$FRAMEWORK"
  --extra-packages "$EXTRA"
  -J $T/generated-sources/r
  -F $T/resources.ap_)
"${CMD[@]}" || { echo "android-prep: aapt failed: ${CMD[*]}" >&2; exit 1; }
echo "android-prep: $staged source files staged, ${#PKGS[@]} library packages, $(( ${#S_ARGS[@]} / 2 )) res dirs"
