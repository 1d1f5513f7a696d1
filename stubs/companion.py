#!/usr/bin/env python3
# Stand-in for the Lattice companion program (the real one cannot be had here).
# It gives each game instance a pipe pair, sends it a player's input typed on
# the console, and relays orders and reports between P0 and P1..P3.
#
# Usage: python3 stubs/companion.py 0=/tmp/p0 1=/tmp/p1 ...   (type "help")
#
# The mod opens the files "\\.\pipe\latticework-<slot>-out" and "...-in" in its
# working directory.  Here both names become symbolic links to one raw
# pseudo-terminal per slot: the game reads and writes its side, this program
# the master side.  When this program stops, the game's read fails and it
# reconnects, as it does with the real pipe.
import json
import os
import shutil
import signal
import struct
import sys
import threading
import time
import tty

PIPE_NAME = "\\\\.\\pipe\\latticework-%d"  # the literal file name \\.\pipe\latticework-N
PROTOCOL_VERSION = 2
HEALTHY_SECONDS = 12  # the mod sends a heartbeat every 5 s

FEATURES = ["KEYBOARD", "MOUSE", "VIRTUAL_CURSOR", "SCROLL", "MIDDLE_CLICK", "SETTINGS_SYNC",
            "LIVE_SETTINGS_APPLY", "RESOURCEPACKS", "MOD_CONFIGS", "HUD", "PROFILES",
            "WINDOW_LAYOUT", "MULTI_INSTANCE_SWITCHING"]

# What the mod sends.
RECEIVED = {0x06: "HANDSHAKE", 0x07: "HEARTBEAT", 0x0F: "INSTANCE_PATH", 0x11: "PROFILE_RELOAD_REQUEST",
            0x14: "SETTING_UPDATE", 0x15: "SLAVE_STATUS_UPDATE", 0x16: "PROFILE_CONTROL",
            0x19: "FILE_SYNC_REQUEST", 0x1A: "INVENTORY_REQUEST", 0x1B: "SLAVE_CAPABILITIES",
            0x1C: "BULK_APPLY_BEGIN", 0x1D: "BULK_APPLY_END", 0x1E: "INSTANCE_SWITCH", 0x1F: "ADAPTER_HELLO"}

# What this program sends.
MOUSE_MOVE, MOUSE_BUTTON, MOUSE_SCROLL, KEY_DOWN, KEY_UP, CAPTURE_STATE = 0x00, 0x01, 0x02, 0x03, 0x04, 0x05
ACK, CHAR_INPUT, SLOT_BUSY, SLOT_ACTIVE, SLOT_INACTIVE, RUNTIME_SETTINGS = 0x08, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E
PROFILE_RELOAD, STATUS_NOTIFY, MASTER_STATE_SYNC, SLOT_SETTINGS_UPDATE = 0x10, 0x12, 0x13, 0x14
CLAIMED_DEVICE_STATUS, INVENTORY_CHUNK, ROUTING_STATE = 0x17, 0x18, 0x20

HELP = """commands (SLOT is 0-3; VK is a Windows virtual-key code, e.g. 0x57 W, 0x20 space, 0x0D Enter, 0x1B Esc):
  m SLOT DX DY          mouse move
  b SLOT BUTTON 1|0     mouse button 0 left / 1 right / 2 middle, 1 down / 0 up
  s SLOT NOTCHES        scroll wheel, positive = up (sent as NOTCHES*120)
  kd SLOT VK [SCAN]     key down
  ku SLOT VK [SCAN]     key up
  c SLOT TEXT           typed characters
  cap SLOT on|off       input capture
  route SLOT on|off     input routing
  active SLOT | inactive SLOT | busy SLOT
  sens SLOT VALUE|off   runtime mouse sensitivity (e.g. 0.5)
  note SLOT CODE [FLAGS]  status notice (1-3 profile, 4 device lost, 5 rebound, 6 ambiguous)
  claim SLOT FLAGS      claimed-device flags of SLOT, sent to P0
  help
Ctrl-D or Ctrl-C stops the companion."""

print_lock = threading.Lock()
state_lock = threading.Lock()
slots = {}
sent_masks = None


def say(text):
    with print_lock:
        print(text, flush=True)


class Slot:
    def __init__(self, num, folder):
        self.num = num
        self.folder = os.path.abspath(folder)
        self.master, terminal = os.openpty()
        tty.setraw(terminal)  # binary-clean both ways
        self.device = os.ttyname(terminal)
        os.close(terminal)  # only the game holds the terminal side, so we see it go away
        self.links = [os.path.join(self.folder, PIPE_NAME % num + end) for end in ("-out", "-in")]
        self.write_lock = threading.Lock()
        self.connected = False
        self.last_heartbeat = 0.0
        self.capture = 0
        self.locked_packs = set()  # packs P0 locked on this slot (file-sync kinds 4/7)
        self.path_bytes = b""
        self.sync_requests = {}  # P0 only: (slot, kind) -> path bytes so far

    def link(self):
        os.makedirs(self.folder, exist_ok=True)
        for name in self.links:
            temporary = name + ".companion"
            if os.path.lexists(temporary):
                os.remove(temporary)
            os.symlink(self.device, temporary)
            os.replace(temporary, name)

    def unlink(self):
        for name in self.links:
            if os.path.islink(name) and os.readlink(name) == self.device:
                os.remove(name)

    def send_raw(self, packet):
        if not self.connected:
            return
        try:
            with self.write_lock:
                os.write(self.master, packet)
        except OSError as error:
            say("P%d write failed: %s" % (self.num, error))

    def send(self, kind, data1=0, data2=0):
        self.send_raw(struct.pack("<B3xii", kind, data1, data2))


def slot_of(num):
    slot = slots.get(num)
    if slot is None:
        say("P%d is not configured" % num)
    return slot


def update_masks():
    global sent_masks
    now = time.monotonic()
    with state_lock:
        linked = healthy = 0
        for slot in slots.values():
            if slot.connected:
                linked |= 1 << slot.num
                if now - slot.last_heartbeat < HEALTHY_SECONDS:
                    healthy |= 1 << slot.num
        if (linked, healthy) == sent_masks:
            return
        sent_masks = (linked, healthy)
        say("linked=0x%X healthy=0x%X" % (linked, healthy))
        if 0 in slots:
            slots[0].send(MASTER_STATE_SYNC, linked, healthy)


def health_loop():
    while True:
        time.sleep(1)
        update_masks()


def read_loop(slot):
    pending = b""
    while True:
        try:
            data = os.read(slot.master, 4096)
        except OSError:  # EIO: no game has the terminal open
            data = b""
        if not data:
            if slot.connected:
                slot.connected = False
                say("P%d disconnected" % slot.num)
                update_masks()
            pending = b""
            time.sleep(0.2)
            continue
        pending += data
        while len(pending) >= 12:
            handle(slot, pending[:12])
            pending = pending[12:]


def chunk_text(packet, start):
    return packet[start:12].rstrip(b"\0").decode("utf-8", "replace")


def describe(packet):
    kind = packet[0]
    data1, data2 = struct.unpack_from("<ii", packet, 4)
    if kind == 0x06:
        return "proto=%d slot=%d rid=%06X mc=%d" % (data1 >> 16, data1 & 0xFFFF,
                                                     int.from_bytes(packet[1:4], "little"), data2)
    if kind == 0x1F:
        return "features=" + ",".join(name for bit, name in enumerate(FEATURES) if data1 & (1 << bit))
    if kind == 0x0F:
        return "flags=0x%02X part=%r" % (packet[1], chunk_text(packet, 2))
    if kind == 0x19:
        return "slot=%d kind=%d flags=0x%02X part=%r" % (packet[1], packet[2], packet[3], chunk_text(packet, 4))
    if kind == 0x14:
        return "slot=%d setting=%d value=%d%s%s" % (data1, (data2 >> 16) & 0xFFFF, data2 & 0x3FFF,
                                                    " forced" if data2 & 0x8000 else "",
                                                    " unlock" if data2 & 0x4000 else "")
    if kind == 0x15 and data1 < 0:
        return "slot=%d setting=%d value=%d" % (data1, (data2 >> 16) & 0xFFFF, data2 & 0xFFFF)
    if kind == 0x15:
        return "slot=%d mask=0x%08X" % (data1, data2 & 0xFFFFFFFF)
    if kind == 0x1B:
        return "slot=%d %s=0x%08X" % (data1, "low" if data1 > 0 else "high", data2 & 0xFFFFFFFF)
    if kind == 0x16:
        return "slot=%d action=%d" % (data1, data2)
    if kind == 0x1E:
        return "target=%d" % data2
    if kind == 0x07:
        return ""
    if kind in (0x11, 0x1A, 0x1C, 0x1D):
        return "slot=%d" % data1
    return "data1=%d data2=%d" % (data1, data2)


def handle(slot, packet):
    kind = packet[0]
    data1, data2 = struct.unpack_from("<ii", packet, 4)
    say(("P%d> %s %s" % (slot.num, RECEIVED.get(kind, "UNKNOWN_0x%02X" % kind), describe(packet))).rstrip())
    if kind == 0x06:
        slot.connected = True
        slot.last_heartbeat = time.monotonic()
        slot.send(ACK, slot.capture, PROTOCOL_VERSION)
        update_masks()
    elif kind == 0x07:
        slot.last_heartbeat = time.monotonic()
        update_masks()
    elif kind == 0x0F:
        if packet[1] & 0x01:
            slot.path_bytes = b""
        slot.path_bytes += packet[2:12]
        if packet[1] & 0x02:
            say("P%d instance path: %s" % (slot.num, slot.path_bytes.rstrip(b"\0").decode("utf-8", "replace")))
    elif kind == 0x11:
        slot.send(PROFILE_RELOAD)
    elif kind in (0x15, 0x1B):
        if 0 in slots:
            slots[0].send_raw(packet)
    elif kind == 0x1A:
        send_inventory(slot)
    elif kind == 0x14:
        target = slot_of(data1)
        if target:
            target.send(SLOT_SETTINGS_UPDATE, (data2 >> 16) & 0xFFFF, data2 & 0xFFFF)
    elif kind == 0x16:
        target = slot_of(data1)
        if target and data2 == 4:
            target.send(PROFILE_RELOAD)
        elif target and data2 in (1, 2, 3):
            target.send(STATUS_NOTIFY, data2)
            slot.send(STATUS_NOTIFY, data2)
    elif kind in (0x1C, 0x1D):
        target = slot_of(data1)
        if target:
            target.send_raw(packet)
    elif kind == 0x19:
        key = (packet[1], packet[2])
        if packet[3] & 0x01:
            slot.sync_requests[key] = b""
        slot.sync_requests[key] = slot.sync_requests.get(key, b"") + packet[4:12]
        if packet[3] & 0x02:
            path = slot.sync_requests.pop(key).rstrip(b"\0").decode("utf-8", "replace")
            file_sync(slot, packet[1], packet[2], path)


def file_sync(master, num, kind, path):
    target = slot_of(num)
    if target is None:
        return
    if os.path.isabs(path) or ".." in path.replace("\\", "/").split("/"):
        say("refused file sync of unsafe path %r" % path)
        return
    if kind in (3, 4, 6, 7):
        if kind == 4:
            target.locked_packs.add(path)
        elif kind == 7:
            target.locked_packs.discard(path)
        send_chunks(target, num, kind, path.encode("utf-8"))
    elif kind in (1, 2):
        folder = "resourcepacks" if kind == 1 else "config"
        source = os.path.join(master.folder, folder, path)
        destination = os.path.join(target.folder, folder, path)
        try:
            os.makedirs(os.path.dirname(destination), exist_ok=True)
            if os.path.isdir(source):
                shutil.copytree(source, destination, dirs_exist_ok=True)
            else:
                shutil.copy2(source, destination)
            say("copied %s -> %s" % (source, destination))
        except OSError as error:
            say("copy of %s failed: %s" % (source, error))
        send_inventory(target)
    else:
        say("unknown file sync kind %d" % kind)


def enabled_packs(folder):
    try:
        with open(os.path.join(folder, "options.txt"), encoding="utf-8") as options:
            for line in options:
                if line.startswith("resourcePacks:"):
                    return json.loads(line.split(":", 1)[1])
    except (OSError, ValueError):
        pass
    return []


def list_dir(folder):
    try:
        return sorted(os.listdir(folder))
    except OSError:
        return []


def send_inventory(slot):
    """Send P0 the slot's resource packs (kind 1) and config files (kind 2)."""
    enabled = enabled_packs(slot.folder)
    packs = ["%s\t%d%d" % (name, "file/" + name in enabled, name in slot.locked_packs)
             for name in list_dir(os.path.join(slot.folder, "resourcepacks"))]
    config = os.path.join(slot.folder, "config")
    configs = ["%s\t%s" % (name, os.path.join(config, name))
               for name in list_dir(config) if os.path.isfile(os.path.join(config, name))]
    if 0 in slots and slots[0].connected:
        send_chunks(slots[0], slot.num, 1, "\n".join(packs).encode("utf-8"))
        send_chunks(slots[0], slot.num, 2, "\n".join(configs).encode("utf-8"))
        say("P0< inventory of P%d: %d packs, %d config files" % (slot.num, len(packs), len(configs)))


def send_chunks(destination, num, kind, payload):
    """Inventory chunks: [0]=0x18 [1]=slot [2]=kind [3]=flags (0x01 first, 0x02 last) [4..11]=payload."""
    offsets = range(0, len(payload), 8) if payload else [0]
    for offset in offsets:
        flags = (1 if offset == 0 else 0) | (2 if offset + 8 >= len(payload) else 0)
        header = bytes([INVENTORY_CHUNK, num, kind, flags])
        destination.send_raw(header + payload[offset:offset + 8].ljust(8, b"\0"))


def on_off(word):
    return {"on": 1, "off": 0}[word]


def command(line):
    words = line.split()
    if not words:
        return
    name = words[0]
    if name == "help":
        say(HELP)
        return
    slot = slot_of(int(words[1]))
    receiver = slot_of(0) if name == "claim" else slot
    if slot is None or receiver is None:
        return
    if not receiver.connected:
        say("P%d is not connected" % receiver.num)
        return
    numbers = words[2:]
    if name == "m":
        slot.send(MOUSE_MOVE, int(numbers[0]), int(numbers[1]))
    elif name == "b":
        slot.send(MOUSE_BUTTON, int(numbers[0]), int(numbers[1]))
    elif name == "s":
        slot.send(MOUSE_SCROLL, 0, round(float(numbers[0]) * 120))
    elif name in ("kd", "ku"):
        scan = int(numbers[1], 0) if len(numbers) > 1 else 0
        slot.send(KEY_DOWN if name == "kd" else KEY_UP, int(numbers[0], 0), scan)
    elif name == "c":
        for character in line.split(None, 2)[2].rstrip("\n"):
            slot.send(CHAR_INPUT, ord(character))
    elif name == "cap":
        slot.capture = on_off(numbers[0])
        slot.send(CAPTURE_STATE, slot.capture)
    elif name == "route":
        slot.send(ROUTING_STATE, on_off(numbers[0]))
    elif name in ("active", "inactive", "busy"):
        slot.send({"active": SLOT_ACTIVE, "inactive": SLOT_INACTIVE, "busy": SLOT_BUSY}[name])
    elif name == "sens":
        slot.send(RUNTIME_SETTINGS, -1 if numbers[0] == "off" else round(float(numbers[0]) * 1000))
    elif name == "note":
        slot.send(STATUS_NOTIFY, int(numbers[0]), int(numbers[1], 0) if len(numbers) > 1 else 0)
    elif name == "claim":
        receiver.send(CLAIMED_DEVICE_STATUS, slot.num, int(numbers[0], 0))
    else:
        say("unknown command %r; type help" % name)


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: companion.py SLOT=FOLDER ...   e.g. companion.py 0=/tmp/p0 1=/tmp/p1")
    for argument in sys.argv[1:]:
        num, folder = argument.split("=", 1)
        slots[int(num)] = Slot(int(num), folder)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        for slot in slots.values():
            slot.link()
            say("P%d: %s -> %s" % (slot.num, slot.links[0], slot.device))
            threading.Thread(target=read_loop, args=(slot,), daemon=True).start()
        threading.Thread(target=health_loop, daemon=True).start()
        say("type help for commands")
        for line in sys.stdin:
            try:
                command(line)
            except (IndexError, KeyError, ValueError):
                say("bad command %r; type help" % line.strip())
    except KeyboardInterrupt:
        pass
    finally:
        # The terminals close when this process exits; the games then reconnect.
        for slot in slots.values():
            slot.unlink()
        say("companion stopped")


if __name__ == "__main__":
    main()
