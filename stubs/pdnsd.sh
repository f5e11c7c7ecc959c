#!/bin/sh
# Stand-in for pdnsd (libpdnsd.so), the local DNS proxy that Pdnsd runs from the app's native library
# folder with "-c <config>". It reads the config, prints where it would listen and which servers it would
# ask, and runs until it is stopped; it answers no queries.
cfg=""
while [ $# -gt 0 ]; do
    [ "$1" = "-c" ] && cfg="$2"
    shift
done
[ -f "$cfg" ] || { echo "pdnsd stand-in: no config file" >&2; exit 2; }
echo "pdnsd stand-in: $(grep -E 'server_ip|server_port|ip =' "$cfg" | tr -d ';' | tr -s ' \n' ' ')"
trap 'exit 0' TERM INT
while :; do
    sleep 1 &
    wait $!
done
