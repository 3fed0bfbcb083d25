-- Stand-in chat server config: Debian's prosody as the app's XMPP server on this machine (the
-- real service cannot be had). Virtual host "localhost" for the members (JID username@localhost,
-- accounts made with prosodyctl), MUC components "conference.localhost" for the chat room and
-- "muc.localhost" for the group chats, private storage and bookmarks, message archives
-- (history), plain c2s on loopback.
-- Data and the pid file go under $PROSODY_DATA (default /tmp/prosody-norrovel); the c2s port is
-- $XMPP_PORT (default 5222).
-- Start: prosody --config stubs/prosody/prosody.cfg.lua
-- Account: prosodyctl --config stubs/prosody/prosody.cfg.lua register <user> localhost <password>

local data = ENV_PROSODY_DATA or "/tmp/prosody-norrovel"
os.execute("mkdir -p '" .. data .. "/certs'")

data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log"; error = "*console" }

admins = { }

-- Machines that run the tests as root keep it: no switch to a "prosody" user.
run_as_root = true
prosody_user = "root"
prosody_group = "root"

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "private";
    "bookmarks";
    "vcard_legacy";
    "time";
    "ping";
    "version";
    "mam";
    "offline";
    "posix";
}
modules_disabled = { "s2s"; "tls" }
certificates = data .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"

-- Every one-to-one message is kept, so the conversation list and history can be read back.
default_archive_policy = true
archive_expires_after = "never"

VirtualHost "localhost"

Component "conference.localhost" "muc"
    modules_enabled = { "muc_mam" }
    restrict_room_creation = false
    -- A room made by joining it is usable at once, and stays after everyone leaves.
    muc_room_locking = false
    muc_room_default_persistent = true
    muc_log_all_rooms = true
    muc_log_by_default = true
    muc_log_expires_after = "never"

-- Group chats: the app names their rooms <id>@muc.<domain>. Members see each other's JIDs (the
-- app reads the owner's JID and its own in the room's lists and presences).
Component "muc.localhost" "muc"
    modules_enabled = { "muc_mam" }
    restrict_room_creation = false
    muc_room_default_public_jids = true
    muc_room_locking = false
    muc_room_default_persistent = true
    muc_log_all_rooms = true
    muc_log_by_default = true
    muc_log_expires_after = "never"
