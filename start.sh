#!/usr/bin/env bash
# The start: builds what is needed, then runs the app as Android would, with Robolectric as the
# device and the backend replacement in the same JVM. Commands come one a line from standard
# input, or from the file given; see the README.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile >&2
exec java $(cat target/device.jvm) \
  -cp "target/test-classes:target/classes:$(cat target/test.cp):target/aar-classes.jar:target/aar-test-classes.jar" \
  com.lantarel.start.Start "$@"
