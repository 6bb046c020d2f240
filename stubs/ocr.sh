#!/bin/sh
# STAND-IN for the OCR engine (an outside bib detector that can't be had and that no served package replaces):
# the bibs of a photo are the digit groups of its file name (IMG_12_340.jpg -> 12,340).
# Called as: ocr.sh <csvName> <photoDir> <resultDir>; writes <resultDir>/<csvName> (a header line, then one
# file,"bibs" row per photo with digits; tn_ files left out) and prints the end line the program waits for.
csv="$1"; dir="$2"; out="$3"
mkdir -p "$out"
tmp="$out/.$csv"
echo "file,pettorali" > "$tmp"
for f in "$dir"/*.jpg "$dir"/*.JPG; do
  [ -f "$f" ] || continue
  name=$(basename "$f")
  case "$name" in tn_*) continue ;; esac
  bibs=$(echo "${name%.*}" | grep -o '[0-9][0-9]*' | paste -sd, -)
  [ -n "$bibs" ] && echo "$name,\"$bibs\"" >> "$tmp"
done
mv "$tmp" "$out/$csv"
echo "******* fine indicizzazione OCR"
