-- SDK v1 path, errors: play with no "ss" address throws inside play (DrmException 0x80070057,
-- message from ErrorParser.parseException); an address nothing answers gives a player error
-- (or, on a device without network, one network/ended event with connectivity false).
-- mvn -q test -Dtest=PlayerExample -Ddevice=old -Dscript=example/ms1_errors.lua -Dseconds=3
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
player.play("", "", "", "", "", "", '{"isLive":false}')
timer.performWithDelay(1000, function()
    player.play("http://127.0.0.1:9/live.isml/Manifest", "", "", "", "", "", '{"isLive":true}')
end)
