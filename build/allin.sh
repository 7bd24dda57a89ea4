#!/usr/bin/env bash
# build/allin.sh : run from the checkout root. Copies the worktree (without target/ and .git) to /tmp/allin-<worktree name>,
# empties the out-of-build list there, drops Kotlin files that fail to compile (kotlinc stops javac otherwise),
# then compiles everything else and writes per-file error counts to /tmp/allin-<name>/errors-by-file.txt
# and the full javac log to /tmp/allin-<name>/javac.log. A file can enter the real build only when it and all it
# depends on have no errors here; the tree is one big dependency cycle, so aim for zero errors in your files.
set -u
name=$(basename "$PWD"); D=/tmp/allin-$name
rm -rf "$D"; mkdir -p "$D"; tar --exclude=./target --exclude=./.git -cf - . | tar -xf - -C "$D"
cd "$D"; : > build/out-of-build.txt
for i in 1 2 3 4; do
  mvn -B -q compile > kotlin.log 2>&1 && break
  bad=$(grep -E '^\[ERROR\] file:.*\.kt' kotlin.log | sed 's#.*staged-sources/#src/main/java/#; s#:[0-9]*:[0-9]* .*##' | sort -u)
  [ -z "$bad" ] && break
  { cat build/out-of-build.txt; echo "$bad"; } | sort -u > o.tmp; mv o.tmp build/out-of-build.txt
done
cp kotlin.log javac.log
echo "Kotlin files with errors (left out):"; sed 's/^/  /' build/out-of-build.txt
grep -E '^\[ERROR\] /.*\.java' javac.log | sed 's#.*staged-sources/##; s#:\[.*##' | sort | uniq -c | awk '{print $1/2, $2}' | sort -rn > errors-by-file.txt
echo "Java files with errors: $(wc -l < errors-by-file.txt) (counts in $D/errors-by-file.txt, log in $D/javac.log)"
