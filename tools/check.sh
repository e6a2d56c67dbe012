#!/usr/bin/env bash
# Compile check while the tree is incomplete: compiles the given files (and what they reference) into
# a private folder, and prints the errors only for the given path prefix.
# usage: tools/check.sh <outdir> <path-prefix-to-report> <files...>
cd "$(dirname "$0")/.."
out=$1; shift; prefix=$1; shift
mkdir -p "$out"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out" -cp target/classes:$(cat target/cp.txt) \
  -sourcepath src/main/java:stubs:target/generated-sources/r "$@" 2>&1 | awk -v p="$prefix" '/^[^ ].*: (error|warning):/{show=index($0,p)==1} show'
