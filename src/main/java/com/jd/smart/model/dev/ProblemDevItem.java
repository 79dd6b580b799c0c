package com.jd.smart.model.dev;

/**
 * A device the user can name in a problem report: its name and picture url.
 */
public class ProblemDevItem {
	private String problem_dev_name;
	private String image;

	public ProblemDevItem(String problem_dev_name, String image) {
		this.problem_dev_name = problem_dev_name;
		this.image = image;
	}

	public String getProblem_dev_name() {
		return problem_dev_name;
	}

	public String getImage() {
		return image;
	}
}
