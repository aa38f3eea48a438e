package com.bralefen.hot.tangram

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.tangram.template.GetTemplateFileServiceImpl
import com.bralefen.tangram.template.GetTemplateParams
import com.bralefen.tangram.template.Template
import com.bralefen.tangram.template.TemplateRepositoryImpl

/** The templates of a page: from memory, the unpacked folder or a download, as the repository finds them. */
class GetTemplateUseCase(
    private val repository: TemplateRepositoryImpl = TemplateRepositoryImpl(GetTemplateFileServiceImpl),
) : UseCase<Set<Template>, GetTemplateParams>() {

    override fun run(params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit) {
        repository.getTemplates(params, onResult)
    }
}
