#!/bin/sh
# Stand-in for the V2Ray-type core, the native executable V2rayCoreThread runs from the app's native
# library folder with its generated JSON config. It takes the config file among its arguments, reads
# it, prints a line that reports the inbound as started (the line V2rayCoreThread waits for) and runs
# until it is stopped; it exits with an error when it gets no usable config.
cfg=""
for a in "$@"; do
    if [ -f "$a" ] && [ -s "$a" ]; then cfg="$a"; break; fi
done
[ -n "$cfg" ] || { echo "v2ray stand-in: no config file given" >&2; exit 2; }
grep -q '{' "$cfg" || { echo "v2ray stand-in: config is not JSON" >&2; exit 1; }
echo "v2ray stand-in: started with $cfg"
trap 'exit 0' TERM INT
while :; do
    sleep 1 &
    wait $!
done
