package com.melnoto.profiler.managers;

import com.melnoto.domain.module.InvalidPackageException;
import com.melnoto.domain.module.UploadPackage;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.PathUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Loads the agent modules of uploaded packages into sys_modules. A package's descriptor names the
 * module (name), its type and version, and its module file (file) among the agent files it
 * publishes.
 */
public class ModuleManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the file name of an uploaded file without the client's directories
	 */
	public String getUploadedFileName(String originalFilename) {
		return originalFilename.substring(Math.max(originalFilename.lastIndexOf('/'), originalFilename.lastIndexOf('\\')) + 1);
	}

	/**
	 * @return true when the package's module is loaded in the same version already
	 * @throws DuplicateException when another module has the package's display name
	 */
	public boolean checkForDuplicate(UploadPackage pkg) throws DuplicateException, SQLException {
		List found = jdbcTemplate.queryForList("SELECT name, version FROM sys_modules WHERE name = ? OR displayName = ?", moduleName(pkg),
				pkg.getDisplayname());
		for (int i = 0; i < found.size(); i++) {
			Map row = (Map) found.get(i);
			if (!moduleName(pkg).equals(row.get("name")))
				throw new DuplicateException("A module named \"" + pkg.getDisplayname() + "\" is already loaded");
			if (String.valueOf(pkg.getProperty("version")).equals(String.valueOf(row.get("version"))))
				return true;
		}
		return false;
	}

	/**
	 * Adds the package's module, or replaces the older version of it.
	 *
	 * @return the number of modules added or replaced
	 */
	public int addModuleFromPackage(UploadPackage pkg) throws InvalidPackageException, DuplicateException, SQLException {
		String file = pkg.getProperty("file");
		if (file == null || file.trim().length() == 0)
			throw new InvalidPackageException("Package " + pkg.getDisplayname() + " names no module file");
		String type = pkg.getProperty("type");
		Object[] args = { pkg.getDisplayname(), Integer.valueOf(type == null ? "0" : type.trim()), pkg.getProperty("version"),
				PathUtils.getAgentUploadPath() + file.trim(), moduleName(pkg) };
		int rows = jdbcTemplate.update("UPDATE sys_modules SET displayName = ?, type = ?, version = ?, filePath = ? WHERE name = ?", args);
		if (rows == 0)
			rows = jdbcTemplate.update("INSERT INTO sys_modules (displayName, type, version, filePath, name) VALUES (?, ?, ?, ?, ?)", args);
		LOG.info("Loaded module " + pkg.getDisplayname() + " version " + pkg.getProperty("version"));
		return rows;
	}

	/**
	 * Removes all modules.
	 */
	public void deleteAllModules() {
		jdbcTemplate.update("DELETE FROM sys_modules");
	}

	/** The name the agent knows the module by; the display name when the descriptor names none. */
	private static String moduleName(UploadPackage pkg) {
		return pkg.getProperty("name") == null ? pkg.getDisplayname() : pkg.getProperty("name");
	}
}
