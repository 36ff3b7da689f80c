-- SDK v1 path, live: inactivity dialog after inActivitySeconds, blackout (mutes music), title,
-- suspend (player released) and resume, play again, stop, destroyView.
-- mvn -q test -Dtest=PlayerExample -Ddevice=old -Dscript=example/ms1_live.lua -Dseconds=12
local manifest = "file:example/media/ms1/live/Manifest"
local params = '{"title":"Kanał 1","isLive":true,"inActivitySeconds":2}'
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
player.play(manifest, "", "", "", "", "", params)
timer.performWithDelay(2500, function() player.showBlackout("file:example/media/ms1/blackout.png") end)
timer.performWithDelay(3500, function() player.hideBlackout(); player.updateTitle("Kanał 2") end)
timer.performWithDelay(4000, function() player.onSystemEvent("applicationSuspend") end)
timer.performWithDelay(5000, function() player.onSystemEvent("applicationResume") end)
timer.performWithDelay(5500, function() player.play(manifest, "", "", "", "", "", params) end)
timer.performWithDelay(8000, function() player.stop() end)
timer.performWithDelay(9000, function() player.stop() end)
timer.performWithDelay(10000, function() player.destroyView() end)
