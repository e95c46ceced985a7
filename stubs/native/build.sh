#!/bin/sh
# Builds the stand-in native library liblg.so (see lg.c) into the folder given as the first argument,
# with this machine's gcc and the JDK's JNI headers ($JAVA_HOME, else the JDK of javac on the PATH).
set -e
OUT="${1:?usage: build.sh OUTPUT_DIR}"
HERE=$(cd "$(dirname "$0")" && pwd)
JDK="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -std=c99 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
	-o "$OUT/liblg.so" "$HERE/lg.c"
