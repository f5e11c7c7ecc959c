#!/bin/sh
# Stand-in for the hysteria2 client core, the native executable the app runs from its native
# library folder (Hysteria2Launcher). It takes its JSON config file among its arguments, reads it,
# prints it, and runs until it is stopped; it exits with an error when it gets no usable config.
cfg=""
for a in "$@"; do
    if [ -f "$a" ]; then cfg="$a"; break; fi
done
[ -n "$cfg" ] || { echo "hysteria2 stand-in: no config file given" >&2; exit 2; }
grep -q '"server"' "$cfg" || { echo "hysteria2 stand-in: config has no server" >&2; exit 1; }
cat "$cfg"
echo
trap 'exit 0' TERM INT
while :; do
    sleep 1 &
    wait $!
done
