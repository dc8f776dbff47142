function resize() {}
function resizeImage() {}
function updateVideoDimensions() {}
function formatVideoControls() {}
function formatVideoThumnailsWithoutVideo() {}
