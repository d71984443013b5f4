#!/usr/bin/env python3
"""Stand-in for the middleware's side of the UI server: holds one connection to 127.0.0.1 at the
port WDUI_PORT (6001 when unset) and sends one request per line of standard input:
  <type> [<int>] [<text>]     the int for PIN_SHOW, PIN_Retry, PIN_Finish, Waiting_Show, List_Show
                              and MessageBox; the text for BeginSession (device name) and after the
                              int, where \\n stands for a newline and \\0 for a NUL byte.
It prints the response code and its data: the PIN, or the index for List_GetSel (11)."""
import os, socket, struct, sys

WITH_INT = {3, 5, 6, 7, 10, 14}
sock = socket.create_connection(("127.0.0.1", int(os.environ.get("WDUI_PORT") or 6001)))

def recv(n):
    data = b""
    while len(data) < n:
        part = sock.recv(n - len(data))
        if not part:
            sys.exit("connection closed")
        data += part
    return data

for line in sys.stdin:
    if not line.strip():
        continue
    kind, _, rest = line.strip().partition(" ")
    kind = int(kind)
    data = b""
    if kind == 1:
        data = struct.pack("=H", 0)
    elif kind in WITH_INT:
        number, _, rest = rest.partition(" ")
        data = struct.pack("=i", int(number or 0))
    if rest and (kind == 1 or kind in WITH_INT):
        data += rest.replace("\\n", "\n").replace("\\0", "\0").encode() + b"\0"
    sock.sendall(struct.pack("=iI", kind, len(data)) + data)
    code, length = struct.unpack("=iI", recv(8))
    body = recv(length)
    if kind == 11 and length == 4:
        body = str(struct.unpack("=i", body)[0])
    else:
        body = body.decode(errors="replace")
    print(code, body, flush=True)
