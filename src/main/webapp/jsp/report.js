// Report pages call scale() on load: the columns of a fixed header table (div#fixedtable) take
// the widths of the report table's columns (div#normaltable), where a page has both.
function scale() {
	var fixed = document.querySelector('#fixedtable tr'), normal = document.querySelector('#normaltable tr');
	for (var i = 0; fixed && normal && i < fixed.cells.length && i < normal.cells.length; i++)
		fixed.cells[i].style.width = normal.cells[i].offsetWidth + 'px';
}
