// The pop-ups that the console, event and device setting tags write: a link or label calls
// newpop(name) to show or hide the hidden element with id name + "div"; trimString cuts a
// description to n characters.
function newpop(name) { var d = document.getElementById(name + 'div'); if (d) d.style.visibility = d.style.visibility == 'visible' ? 'hidden' : 'visible'; }
function trimString(s, n) { return s.length > n ? s.substring(0, n) + '...' : s; }
