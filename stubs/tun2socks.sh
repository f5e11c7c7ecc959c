#!/bin/sh
# Stand-in for tun2socks (libtun2socks.so), the native executable Tun2Socks runs from the app's native
# library folder. It reads its command line, checks that it names the tun address and the SOCKS server,
# prints what it was given and runs until it is stopped. It moves no packets and takes no tun descriptor
# over its sock path, so the app logs that the descriptor was not taken.
socks=""; ip=""
while [ $# -gt 0 ]; do
    case "$1" in
        --socks-server-addr) socks="$2"; shift ;;
        --netif-ipaddr) ip="$2"; shift ;;
    esac
    shift
done
[ -n "$socks" ] && [ -n "$ip" ] || { echo "tun2socks stand-in: no SOCKS server or tun address" >&2; exit 2; }
echo "tun2socks stand-in: tun $ip via SOCKS $socks"
trap 'exit 0' TERM INT
while :; do
    sleep 1 &
    wait $!
done
