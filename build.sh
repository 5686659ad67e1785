#!/usr/bin/env bash
# The one build command: fetches the two npm packages the build reads (scripts/npm-fetch.sh),
# then runs Maven with the given goals (default: test).
set -euo pipefail
cd "$(dirname "$0")"
bash scripts/npm-fetch.sh
[ $# -gt 0 ] || set -- test
exec mvn -B "$@"
