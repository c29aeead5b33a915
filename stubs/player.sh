#!/bin/sh
# Stand-in for the external MP3 player and recorder that Elrenor Playlist starts (no audio device
# here): it appends what it was handed, and the contents of a handed play list, to a log and exits.
log="${ELRENOR_PLAYER_LOG:-$PWD/player.log}"
echo "$(date '+%Y-%m-%d %H:%M:%S') $(basename "$0") $*" >> "$log"
for arg in "$@"; do
  if [ -f "$arg" ]; then sed 's/^/  /' "$arg" >> "$log"; fi
done
exit 0
