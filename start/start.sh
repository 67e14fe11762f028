#!/usr/bin/env bash
# The start command: runs the app (MainActivity under TelteRaApp and Hilt, on Robolectric) against the backend
# stand-in on a free localhost port and applies the commands of [file], or of stdin, one a line:
#   tap <text> | type <field's label or placeholder> <text> | pick <image file>... | notification <text> | allow | deny
#   | back | wait <ms> | screen | shot <file.png>
# Builds first when the sources are newer than the last build. Usage: bash start/start.sh [file]
set -euo pipefail
if [ $# -gt 0 ]; then set -- "$(realpath "$1")"; fi
cd "$(dirname "$0")/.."
cp=target/start.classpath
if [ ! -f "$cp" ] || [ -n "$(find pom.xml src stubs start -newer "$cp" -print -quit)" ]; then
  mvn -B -q test-compile >&2
  mvn -B -q dependency:build-classpath -Dmdep.outputFile="$cp" -Dmdep.includeScope=test >&2
  touch "$cp" # build-classpath leaves an unchanged file as it was: this build is the newest
fi
exec java -Xss4m -Dteltera.published_version="${TELTERA_PUBLISHED_VERSION:-}" -cp "target/test-classes:target/classes:$(cat "$cp")" com.teltera.net.start.Device "$@"
