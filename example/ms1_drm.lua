-- SDK v1 path, PlayReady licence: the challenge carries prData to the "pr" server override.
-- First a custom data the server refuses (SOAP fault, ErrorCode 10104 -> "Brak uprawnień do
-- materiału."), then one it grants (ready). Start the licence server first:
--   python3 example/media/ms1/licence_server.py 18791 token-ok &
--   mvn -q test -Dtest=PlayerExample -Ddevice=old -Dscript=example/ms1_drm.lua -Dseconds=5
local licence = "http://127.0.0.1:18791/rightsmanager.asmx"
local manifest = "file:example/media/ms1/drm/Manifest"
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
player.play(manifest, "", licence, "", "token-other", "", '{"isLive":false}')
timer.performWithDelay(2000, function()
    player.play(manifest, "", licence, "", "token-ok", "", '{"isLive":false}')
end)
