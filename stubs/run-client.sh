#!/bin/bash
# Starts the Minecraft stand-in with the mod, through the Fabric Loader stand-in, for one player slot.
# Usage: stubs/run-client.sh <slot|-> <folder>
#   slot:   0..3, or - for none (the mod then says it is inactive)
#   folder: the instance's run directory (options.txt, config/, resourcepacks/); created if missing
# Runs on $DISPLAY if set, else under xvfb-run -a.
set -e
if [ $# -ne 2 ]; then
    echo "usage: $0 <slot|-> <folder>" >&2
    exit 2
fi
project=$(cd "$(dirname "$0")/.." && pwd)
target="$project/target"
agent="$target/lattice-1.0.0-agent.jar"
if [ ! -f "$agent" ] || [ ! -f "$target/classpath.txt" ] || [ ! -d "$target/classes" ]; then
    (cd "$project" && mvn -B -q package -DskipTests)
fi
mkdir -p "$2"
cd "$2"
cmd=(java "-javaagent:$agent")
if [ "$1" != - ]; then
    cmd+=("-Dlattice.player=$1")
fi
cmd+=(-cp "$target/classes:$(cat "$target/classpath.txt")" net.fabricmc.loader.stub.Launcher)
if [ -n "$DISPLAY" ]; then
    exec "${cmd[@]}"
fi
exec xvfb-run -a "${cmd[@]}"
