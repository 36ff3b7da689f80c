-- Widevine device (ExoPlayer2View), live DASH without protection: ready with progress -1, blackout
-- image with the music stream muted, then hidden and unmuted; after inActivitySeconds the inactivity
-- dialog counts down 30 s and stops the player; then stop() and destroyView().
--   mvn -q test -Dtest=PlayerExample -Dscript=example/exo_live.lua -Dseconds=40
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
player.play("", "file:example/media/exo/live.mpd", "", "", "", "",
    '{"title":"Na zywo","isLive":true,"isCap":true,"capIntervalSeconds":10,"inActivitySeconds":3}')
timer.performWithDelay(1000, function() player.showBlackout("file:example/media/exo/blackout.png") end)
timer.performWithDelay(2000, function() player.hideBlackout() end)
timer.performWithDelay(37000, function() player.stop() end)
timer.performWithDelay(38000, function() player.destroyView() end)
