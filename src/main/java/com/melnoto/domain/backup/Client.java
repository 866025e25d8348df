package com.melnoto.domain.backup;

/**
 * A backup client covered by a backup policy. Two clients are equal when their ids are.
 */
public abstract class Client {

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		return o instanceof Client && id != null && id.equals(((Client) o).id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
